package com.valdavio.littleant;

import android.support.v4.app.Fragment;
import android.view.View;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host setting (robolectric.properties): the app opens its screens as anonymous fragment subclasses
 * (startFragment(new X() {...})), as the support library of its time allowed; support-fragment 28, the one
 * served, refuses them in BackStackRecord.doAddOp ("must be a public static class to be properly recreated from
 * instance state"). This host adds them as that library did: the same steps without that refusal.
 */
@Implements(className = "android.support.v4.app.BackStackRecord", isInAndroidSdk = false)
public class ShadowBackStackRecord {
    @RealObject
    Object realObject;

    @Implementation
    protected void doAddOp(int containerViewId, Fragment fragment, String tag, int opcmd) throws Exception {
        ReflectionHelpers.setField(fragment, "mFragmentManager", ReflectionHelpers.getField(realObject, "mManager"));
        if (tag != null) {
            String old = ReflectionHelpers.getField(fragment, "mTag");
            if (old != null && !tag.equals(old)) {
                throw new IllegalStateException("Can't change tag of fragment " + fragment + ": was " + old + " now " + tag);
            }
            ReflectionHelpers.setField(fragment, "mTag", tag);
        }
        if (containerViewId != 0) {
            if (containerViewId == View.NO_ID) {
                throw new IllegalArgumentException("Can't add fragment " + fragment + " with tag " + tag + " to container view with no id");
            }
            int old = ReflectionHelpers.getField(fragment, "mFragmentId");
            if (old != 0 && old != containerViewId) {
                throw new IllegalStateException("Can't change container ID of fragment " + fragment + ": was " + old + " now " + containerViewId);
            }
            ReflectionHelpers.setField(fragment, "mFragmentId", containerViewId);
            ReflectionHelpers.setField(fragment, "mContainerId", containerViewId);
        }
        Class<?> opClass = Class.forName("android.support.v4.app.BackStackRecord$Op", false, realObject.getClass().getClassLoader());
        Object op = ReflectionHelpers.callConstructor(opClass, ClassParameter.from(int.class, opcmd), ClassParameter.from(Fragment.class, fragment));
        ReflectionHelpers.callInstanceMethod(realObject, "addOp", ClassParameter.from(opClass, op));
    }
}
