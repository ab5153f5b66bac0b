// Stand-in for Keen IO's checked exception; the KeenClient stand-in never throws it.
package io.keen.client.android.exceptions;

public class KeenException extends Exception {
}
