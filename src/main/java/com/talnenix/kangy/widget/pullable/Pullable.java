package com.talnenix.kangy.widget.pullable;

/**
 * 接口，提供知否上拉或者下拉的功能
 */
public interface Pullable
{
	/**
	 * 判断是否可以下拉
	 */
	boolean canPullDown();
	/**
	 * 判断是否可以上拉
	 */
	boolean canPullUp();
}
