/*
 * Gives each test instance its own URLClassLoader. Its search path is the test's resource folder,
 * if one exists, followed by the whole class path, so game classes load fresh for each test
 * instead of being shared with the runner. methodInvoker then calls the test method by name on
 * that instance through reflection, and afterwards clears main_game_running in that loader's own
 * game class.
 */
package main;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;

/**
 * Runs each test method in a class loader of its own, so that every test starts the MIDlet
 * with fresh statics, as a phone would. Resources in the test folder <class>/<method>/, or else
 * <class>/, stand ahead of the game's own (a config.txt there replaces the shipped one).
 */
public class GameRunner extends BlockJUnit4ClassRunner
{
    public GameRunner(Class<?> test) throws Exception
    {
        super(test);
    }

    protected Object createTest(FrameworkMethod method) throws Exception
    {
        String name = getTestClass().getJavaClass().getSimpleName();
        List<URL> urls = new ArrayList<URL>();
        // The method's own folder comes first and the class folder is the fallback. With neither,
        // only the class path is searched.
        URL own = getClass().getResource("/" + name + "/" + method.getName() + "/");
        if (own == null) own = getClass().getResource("/" + name + "/");
        if (own != null) urls.add(own);
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator))
        {
            urls.add(new File(path).toURI().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), getClass().getClassLoader())
        {
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException
            {
                synchronized (getClassLoadingLock(className))
                {
                    Class<?> c = findLoadedClass(className);
                    // Child-first loading: any class outside the java, JUnit and Hamcrest packages
                    // is defined by this loader, so the test class and the game get fresh statics.
                    // Those packages come from the parent, so annotations and Assert stay the
                    // runner's own.
                    if (c == null && !className.startsWith("java.") && !className.startsWith("org.junit.") && !className.startsWith("junit.") && !className.startsWith("org.hamcrest."))
                    {
                        try
                        {
                            c = findClass(className);
                        }
                        catch (ClassNotFoundException e)
                        {
                        }
                    }
                    // Classes not found on this loader's URLs fall back to the parent.
                    return c != null ? c : super.loadClass(className, resolve);
                }
            }

            public URL getResource(String resource)
            {
                // Looks here before asking the parent, since the default order would find the
                // shipped resource first.
                URL url = findResource(resource);
                return url != null ? url : super.getResource(resource);
            }
        };
        // The instance belongs to a Class object other than the one getTestClass holds, which is
        // why methodInvoker cannot invoke the FrameworkMethod directly.
        return loader.loadClass(getTestClass().getName()).newInstance();
    }

    protected Statement methodInvoker(final FrameworkMethod method, final Object test)
    {
        return new Statement()
        {
            public void evaluate() throws Throwable
            {
                // Taken before the call so the finally block can reach this test's own game class.
                ClassLoader loader = test.getClass().getClassLoader();
                try
                {
                    // getMethod finds the public no-argument test method. The reflective call
                    // wraps any failure, so its cause is rethrown to keep assertion errors as they
                    // are.
                    test.getClass().getMethod(method.getName()).invoke(test);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause();
                }
                finally
                {
                    // the game of this test ends with it
                    loader.loadClass("main.game").getField("main_game_running").setBoolean(null, false);
                }
            }
        };
    }
}
