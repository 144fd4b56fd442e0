/*
 * Parses a semicolon-separated call script and invokes each call by reflection on a named target
 * object, printing any new toast and started activity after each one.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Does Unity's part for the start classes: runs "target.Method:arg1,arg2;target.Method;..." against the wrappers. */
class Calls {
	static void run(Map<String, Object> targets, String calls) throws Exception {
		for (String call : calls.split(";")) {
			// Limit 2 keeps colons inside the arguments; split(",", -1) keeps empty trailing ones,
			// so "m.f:a," gives two arguments. An empty segment between semicolons finds no target
			// and throws.
			String[] nameArgs = call.trim().split(":", 2);
			String[] targetMethod = nameArgs[0].split("\\.", 2);
			String[] args = nameArgs.length > 1 ? nameArgs[1].split(",", -1) : new String[0];
			Object target = targets.get(targetMethod[0]);
			if (target == null) {
				throw new IllegalArgumentException("unknown target " + targetMethod[0] + ", known: " + targets.keySet());
			}
			Method method = find(target, targetMethod[1], args.length);
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				// Only int parameters are converted, so "mm.Unity_Order:1" passes 1 to an int
				// Unity_Order; every other parameter gets the raw string.
				values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
			}
			System.out.println("call " + nameArgs[0] + "(" + String.join(", ", args) + ")");
			// Counted before the call so only a toast shown by it, or by looper tasks it posts, is
			// printed.
			int toasts = ShadowToast.shownToastCount();
			method.invoke(target, values);
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.shownToastCount() > toasts) {
				System.out.println("Toast " + ShadowToast.getTextOfLatestToast());
			}
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				System.out.println("startActivity " + started.getAction() + " " + started.getData() + " " + started.getComponent());
			}
		}
	}

	/**
	 * Matches public methods, inherited ones included, by name and argument count alone, returning
	 * the first in getMethods order.
	 */
	static Method find(Object target, String name, int argCount) {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == argCount) {
				return m;
			}
		}
		throw new IllegalArgumentException("no method " + name + " with " + argCount + " arguments on " + target.getClass().getName());
	}
}
