package com.quarinor.cloud.soho.router;

/**
 * The tests' system class loader (surefire argLine -Djava.system.class.loader). The plain class path
 * holds android-all, whose android.os.Build cannot initialise outside Robolectric's sandbox (its
 * system properties are native); RxJava 1 probes that class through the system class loader and
 * catches only a missing class. This loader answers that probe as a JVM does: no such class.
 */
public class HostClassLoader extends ClassLoader {

    public HostClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("android.os.Build")) {
            throw new ClassNotFoundException(name);
        }
        return super.loadClass(name, resolve);
    }
}
