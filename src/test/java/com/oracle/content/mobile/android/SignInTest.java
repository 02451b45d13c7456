/*
 * Signs in and checks that the library screen's text names both seeded libraries, Projects and
 * Marketing.
 */
package com.oracle.content.mobile.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignInTest extends AppTest {
    @Test
    public void signInLandsOnTheLibraries() {
        String screen = String.join("\n", AppDriver.screen(signedIn()));
        assertTrue(screen, screen.contains("Projects") && screen.contains("Marketing"));
    }
}
