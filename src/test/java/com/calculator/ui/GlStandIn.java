/*
 * Lets GL code run under Robolectric. The shadowed getEGL returns an EGL10 proxy whose
 * eglCreateContext clears the shared call list and returns a context backed by the single
 * recording GL11, and tests read the record through args. The call list and the colour bytes are
 * static and shared by every context and test: a new context resets the record, but the clear
 * colour and frame carry over. Tests must run with Runner so the khronos classes load inside the
 * sandbox where this shadow applies.
 */
package com.calculator.ui;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL11;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Stand-in for the GPU device in tests: a shadow of EGLContext whose getEGL() answers with an
 * EGL10 whose context hands out a GL11 that records the calls it gets (method name, then the
 * arguments) and reads back pixels as those calls left them: glClear fills the frame with the
 * glClearColor colour. It lists no extensions and renders nothing.
 */
@Implements(EGLContext.class)
public class GlStandIn {

    /** The calls the GL got since the last eglCreateContext. */
    static final List<Object[]> calls = new ArrayList<>();
    /**
     * RGBA bytes from 0 to 255, set by the last glClearColor.
     */
    private static final byte[] clearColor = new byte[4];
    /**
     * One RGBA pixel, copied from clearColor by glClear and repeated by glReadPixels.
     */
    private static final byte[] frame = new byte[4];
    /**
     * Every GL call comes here. Methods not named below are only recorded and return null.
     */
    static final GL11 gl = proxy(GL11.class, (proxy, method, args) -> {
        String name = method.getName();
        // GL reads an array argument when called, so the record keeps a copy.
        if (args != null && args[0] instanceof float[])
            args[0] = ((float[]) args[0]).clone();
        // args is null for methods with no arguments, so those calls are recorded with a null
        // array.
        calls.add(new Object[]{name, args});
        // glClearColor(1, 0, 0, 1) stores 255, 0, 0, 255, and 0.5 rounds to 128. For glReadPixels,
        // args[6] is the pixel buffer, filled with absolute puts so its position does not move.
        // glGetString answers "", which lists no extensions.
        if (name.equals("glClearColor"))
            for (int i = 0; i < 4; i++)
                clearColor[i] = (byte) Math.round((Float) args[i] * 255);
        else if (name.equals("glClear"))
            System.arraycopy(clearColor, 0, frame, 0, 4);
        else if (name.equals("glReadPixels"))
            for (int i = 0; i < ((ByteBuffer) args[6]).capacity(); i++)
                ((ByteBuffer) args[6]).put(i, frame[i % 4]);
        else if (name.equals("glGetString"))
            return "";
        return null;
    });

    @Implementation
    protected static EGL getEGL() {
        // A new EGL10 proxy on each call. Display, config and surface are empty objects, and every
        // method not listed answers true.
        return proxy(EGL10.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "eglGetDisplay":
                    return new EGLDisplay() { };
                // Puts a single config at index 0 of the caller's array.
                case "eglChooseConfig":
                    ((EGLConfig[]) args[2])[0] = new EGLConfig() { };
                    return true;
                case "eglCreateContext":
                    // Clearing here means tests see only the calls made since the current context
                    // was created.
                    calls.clear();
                    return new EGLContext() {
                        @Override
                        public GL getGL() {
                            return gl;
                        }
                    };
                case "eglCreateWindowSurface":
                    return new EGLSurface() { };
                case "eglGetError":
                    // Reports success, so code that checks for errors carries on.
                    return EGL10.EGL_SUCCESS;
                default:
                    return true;
            }
        });
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // type.cast keeps the result typed without an unchecked cast.
        return type.cast(Proxy.newProxyInstance(GlStandIn.class.getClassLoader(), new Class<?>[]{type}, handler));
    }

    /** The arguments of each recorded call of the named method, oldest first. */
    static List<Object[]> args(String name) {
        // Builds a new list on every call, but the argument arrays are the ones held in the
        // record.
        return calls.stream().filter(call -> call[0].equals(name)).map(call -> (Object[]) call[1])
                .collect(Collectors.toList());
    }

    /**
     * Robolectric loads javax.* from outside its sandbox, where EGL would start the device's native
     * EGL and no shadow applies; this runner has the sandbox load javax.microedition.khronos too.
     */
    public static class Runner extends RobolectricTestRunner {

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Copies the default configuration and changes only shouldAcquire.
            InstrumentationConfiguration.Builder c =
                    new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
            return new InstrumentationConfiguration(c.classNameTranslations, c.interceptedMethods,
                    c.instrumentedPackages, c.instrumentedClasses, c.classesToNotAcquire, c.packagesToNotAcquire,
                    c.classesToNotInstrument, c.packagesToNotInstrument, c.classesToNotInstrumentRegex) {
                @Override
                public boolean shouldAcquire(String name) {
                    // Adds the khronos classes to those the sandbox loads itself; every other name
                    // follows the default rule.
                    return name.startsWith("javax.microedition.khronos.") || super.shouldAcquire(name);
                }
            };
        }
    }
}
