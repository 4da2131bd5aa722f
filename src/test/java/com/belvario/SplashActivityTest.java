package com.belvario;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class SplashActivityTest extends JobTest {

    @Test
    public void withNoStoredUserOpensLogin() throws Exception {
        SplashActivity splash = abrir(SplashActivity.class);
        Intent next = siguiente(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
