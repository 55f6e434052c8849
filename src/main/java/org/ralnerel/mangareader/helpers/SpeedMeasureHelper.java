/*
 * Holds the creation time in milliseconds and a stack capped at three speed samples.
 */
package org.ralnerel.mangareader.helpers;

import java.util.Stack;

public class SpeedMeasureHelper {


    // Keeps only the three most recent samples
    public final  Stack mSpeedStack = new Stack<Float>() {
        @Override
        public Float push(Float item) {
            // When the stack is full, the oldest sample at index 0 is dropped before pushing.
            if (this.size() == 3) {
                this.removeElementAt(0);
            }
            return super.push(item);
        }
    };

    public long mStartedAt;

    public SpeedMeasureHelper() {

        mSpeedStack.clear();
        mStartedAt = System.currentTimeMillis();
    }


}
