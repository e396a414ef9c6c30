/*
 * Static entry points that build a LazyValue, either from an initializer with a default or chosen
 * thread-safety mode, or around a ready value, by forwarding to LazyFactory or LazyBase.
 */
package app.lazy;

import functions.Initializer;

public final class LazyKt extends LazyBase {
	public static <T> LazyValue<T> lazyWithMode(kotlin.LazyThreadSafetyMode mode, Initializer<? extends T> initializer) {
		return LazyFactory.lazyWithMode(mode, initializer);
	}

	public static <T> LazyValue<T> lazy(Initializer<? extends T> initializer) {
		return LazyFactory.lazy(initializer);
	}

	public static <T> LazyValue<T> ofValue(T value) {
		return LazyBase.ofValue(value);
	}
}
