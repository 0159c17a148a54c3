/*
 * Field-less response type; it carries no data.
 */
package com.talnotec.app.data.models.response.homefeed;

public class DeletePostResponse {
}
