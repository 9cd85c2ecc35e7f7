/*
 * Starts a screen chosen by a class name relative to the app's package. An Activity subclass gets
 * an Intent, and any other class is instantiated and its runIntent methods are called directly
 * with the parent. Every Intent is started through LifecycleHelper: prepare is called first, then
 * runOnResume receives a StartActivityRunnable that wraps the parent and the Intent.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
	
    /**
     * Starts a caller-built Intent through the same prepare-then-runOnResume sequence that the
     * Activity branch below uses.
     */
    public static void launchIntent(final Activity parentActivity, final Intent intent) {
        LifecycleHelper.prepare();
        LifecycleHelper.runOnResume(parentActivity, new StartActivityRunnable(parentActivity, intent));
    }
	
    public static void launchActivity(final Activity parentActivity, final String className, final String activityId) {
        String packageName = parentActivity.getPackageName();
        // The name is resolved against the app's package; for example, package "a.b" and className
        // "Player" give "a.b.Player".
        String qualifiedClassName = packageName + "." + className;
        try {
        	Class<?> callbackClass = Class.forName(qualifiedClassName);
        	Class<?> activityClass = Activity.class;
        	boolean isActivityEntry = activityClass.isAssignableFrom(callbackClass);
        	if (isActivityEntry) {
        		Intent intent = new Intent(parentActivity, callbackClass);
        		// With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the task, the
        		// activities above it are closed and are not stacked again.
        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		LifecycleHelper.prepare();
        		LifecycleHelper.runOnResume(parentActivity, new StartActivityRunnable(parentActivity, intent));
        	} else {
                // A non-Activity class needs an accessible no-argument constructor. Only methods
                // declared on the class itself are searched, and each one named runIntent is
                // invoked with the parent. A class with no such method does nothing.
                Object o = callbackClass.newInstance();
                Method[] methodList = callbackClass.getDeclaredMethods();
                for (Method candidate : methodList) {
                    if (candidate.getName().equals("runIntent")) {
                        try {
                            candidate.invoke(o, parentActivity);
                        } catch (InvocationTargetException e) {
                            // The exception thrown inside runIntent is unwrapped, so callers see
                            // its own cause.
                            throw new RuntimeException(e.getCause());
                        }
                    }
                }
            }
        } catch (ClassNotFoundException cnf) {
            String errorMsg = "Unknown class '" + qualifiedClassName +  "' for '" + activityId + "' activity.";
            throw new IllegalArgumentException(errorMsg, cnf);
        } catch (InstantiationException ie) {
            throw new IllegalArgumentException("Cannot instantiate class '" + qualifiedClassName + "'.", ie);
        } catch (IllegalAccessException iae) {
            throw new IllegalArgumentException("Cannot access class '" + qualifiedClassName + "'.", iae);
        }
    }
	
}
