/*
 * Lets an outer scroll view ask a child whether the child takes the scroll.
 */
package zwp.library.widget;

public interface OnScrollObserver {
	/**子View必须实现的方法，由外部的ScrollView调用,是否消费掉滚动事件*/
	public boolean canScroll();
}
