/*
 * Declares an empty class with no members or behaviour.
 */
package com.belvario;

public class NotificacionesActivity {
}
