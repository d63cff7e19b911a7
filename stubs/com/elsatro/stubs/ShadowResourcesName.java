/*
 * Host fix for Robolectric 4.18.1: a device's Resources.getIdentifier skips the leading '@' of a
 * name such as "@mipmap/a01d", Robolectric's port of that lookup does not and answers 0. This
 * shadow strips the '@' and calls the real method, so the app's own lookups stay as they are.
 */
package com.elsatro.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Resources.class)
public class ShadowResourcesName extends ShadowResources
{
    @RealObject
    Resources resources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage)
    {
        String plain = name.startsWith("@") ? name.substring(1) : name;
        return reflector(ResourcesReflector.class, resources).getIdentifier(plain, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesReflector
    {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
