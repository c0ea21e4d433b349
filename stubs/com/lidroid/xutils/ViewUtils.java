// Stand-in for xUtils 2's ViewUtils (xUtils 2 is not served on Maven Central): injects @ViewInject fields
// and binds @OnClick / @OnItemClick methods by reflection, as the library does.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object target, View root) {
		try {
			for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					ViewInject vi = f.getAnnotation(ViewInject.class);
					if (vi != null) {
						f.setAccessible(true);
						f.set(target, root.findViewById(vi.value()));
					}
				}
				for (final Method m : c.getDeclaredMethods()) {
					m.setAccessible(true);
					OnClick oc = m.getAnnotation(OnClick.class);
					OnItemClick oi = m.getAnnotation(OnItemClick.class);
					for (int id : oc != null ? oc.value() : new int[0]) {
						root.findViewById(id).setOnClickListener(v -> call(m, target, v));
					}
					for (int id : oi != null ? oi.value() : new int[0]) {
						((AdapterView<?>) root.findViewById(id)).setOnItemClickListener((p, v, pos, rowId) -> call(m, target, p, v, pos, rowId));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void call(Method m, Object target, Object... args) {
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
