/*
 * Declares an empty class that has no fields or methods.
 */
package com.ia.cinepolisklic.firebase;

public class FirebaseDatabase {
}
