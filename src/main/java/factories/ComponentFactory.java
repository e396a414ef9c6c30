/*
 * Builds a Component from a Context, a String and an int, either directly through newInstance or
 * through get, which asks each of the three stored sources for a fresh value on every call.
 */
package factories;

import android.content.Context;

import b3.b_2;

import j8.a_2;

public final class ComponentFactory implements b_2<Component> {
    private final a_2<Context> contextProvider;

    private final a_2<Integer> intProvider;

    private final a_2<String> stringProvider;

    public ComponentFactory(final a_2<Context> contextProvider, final a_2<String> strProvider,
            final a_2<Integer> intProvider) {
        this.contextProvider = contextProvider;
        this.stringProvider = strProvider;
        this.intProvider = intProvider;
    }

    public static ComponentFactory create(final a_2<Context> contextProvider, final a_2<String> strProvider,
            final a_2<Integer> intProvider) {
        return new ComponentFactory(contextProvider, strProvider, intProvider);
    }

    public static Component newInstance(final Context context, final String str, final int num) {
        return new Component(context, str, num);
    }

    @Override
    public Component get() {
        // The Integer is unboxed, so a null from that source throws NullPointerException.
        return newInstance(this.contextProvider.get(), this.stringProvider.get(),
                this.intProvider.get().intValue());
    }
}
