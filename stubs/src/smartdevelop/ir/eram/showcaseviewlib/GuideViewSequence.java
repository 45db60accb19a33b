/*
 * Stand-in for showcaseviewlib (not served here): the order of a guide's target views, by view id.
 */
package smartdevelop.ir.eram.showcaseviewlib;

import java.util.ArrayList;
import java.util.List;

public class GuideViewSequence {
    private List<Integer> showcaseQueue = new ArrayList<>();

    public List<Integer> getShowcaseQueue() {
        return showcaseQueue;
    }

    public void setShowcaseQueue(List<Integer> showcaseQueue) {
        this.showcaseQueue = showcaseQueue;
    }

    /**
     * The id that follows (NEXT) or precedes (PREVIOUS) targetViewId in the queue; PREVIOUS on the first
     * stays there. -1 for a null direction (the guide was closed), an unknown id or past the end.
     */
    public int getShowcaseByTargetId_Direction(int targetViewId, GuideView.Direction direction) {
        int index = showcaseQueue.indexOf(targetViewId);
        if (direction == null || index < 0) {
            return -1;
        }
        int next = direction == GuideView.Direction.NEXT ? index + 1 : Math.max(index - 1, 0);
        return next < showcaseQueue.size() ? showcaseQueue.get(next) : -1;
    }

    public boolean isLast(int targetViewId) {
        return !showcaseQueue.isEmpty() && showcaseQueue.get(showcaseQueue.size() - 1) == targetViewId;
    }
}
