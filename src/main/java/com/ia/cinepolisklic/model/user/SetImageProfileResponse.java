/*
 * Reply model with no fields, so parsing keeps no data from the body.
 */
package com.ia.cinepolisklic.model.user;

public class SetImageProfileResponse {
}
