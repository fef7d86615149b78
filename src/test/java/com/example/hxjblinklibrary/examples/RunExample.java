package com.example.hxjblinklibrary.examples;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the main method of the example named by -Dexample (LockExample by default) under
 * Robolectric, the Android host of these examples.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        String name = System.getProperty("example", "LockExample");
        Class.forName(RunExample.class.getPackage().getName() + "." + name)
                .getMethod("main", String[].class)
                .invoke(null, (Object) new String[0]);
    }
}
