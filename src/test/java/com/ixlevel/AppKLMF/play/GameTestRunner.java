/*
 * A Robolectric runner whose sandbox also loads the javax.microedition classes, apart from
 * javax.microedition.khronos. createClassLoaderConfig builds the default configuration, then
 * copies each of its instance fields into a MidpConfiguration by reflection. The result behaves
 * like the default in every way except shouldAcquire.
 */
package com.ixlevel.AppKLMF.play;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads javax.* classes in its sandbox, but the MIDP wrapper's activities and
 * views live in javax.microedition: this runner has the sandbox load them too, so they see
 * Robolectric's android classes.
 */
public class GameTestRunner extends RobolectricTestRunner {
	public GameTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	static class MidpConfiguration extends InstrumentationConfiguration {
		MidpConfiguration() {
			// The empty collections and null are placeholders; createClassLoaderConfig overwrites
			// these fields with the default configuration's values.
			super(Collections.emptyMap(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
					Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), null);
		}

		@Override
		public boolean shouldAcquire(String name) {
			// Adds the MIDP packages to whatever the default configuration already acquires,
			// rather than replacing its rules.
			return (name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos."))
					|| super.shouldAcquire(name);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration base = super.createClassLoaderConfig(method);
		MidpConfiguration config = new MidpConfiguration();
		try {
			for (Field f : InstrumentationConfiguration.class.getDeclaredFields()) {
				// Static fields belong to the class and are shared with the base configuration, so
				// only per-instance state is copied.
				if (!Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(config, f.get(base));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return config;
	}
}
