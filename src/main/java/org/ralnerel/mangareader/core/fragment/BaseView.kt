/*
 * Empty marker interface that BaseFragment implements.
 */
package org.ralnerel.mangareader.core.fragment

interface BaseView{
}
