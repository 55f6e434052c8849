package org.ralnerel.mangareader.core.lifecycle

class ModulesLifecycleKt
