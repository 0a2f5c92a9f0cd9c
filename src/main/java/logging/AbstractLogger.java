/*
 * Chooses a logging backend from the running VM's name and hides it behind one log method.
 */
package logging;

public abstract class AbstractLogger {
    public static AbstractLogger create(Class c) {
        String vm = System.getProperty("java.vm.name");
        // The name match ignores case; any VM not reporting Dalvik gets the java.util.logging
        // backend.
        if (vm.equalsIgnoreCase("Dalvik")) {
            return new AndroidLogger(c.getSimpleName());
        } else {
            return new JavaLogger(c.getSimpleName());
        }
    }
    public abstract void log(String msg);
}
