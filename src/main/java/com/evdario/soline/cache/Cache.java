/*
 * Common view of a cached image: its payload, pixel count and dimensions.
 */
package com.evdario.soline.cache;

public interface Cache<T>
{
	T data();
	int pixels();
	int width();
	int height();
}
