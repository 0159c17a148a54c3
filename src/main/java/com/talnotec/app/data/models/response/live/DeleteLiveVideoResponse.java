/*
 * Field-less response type; it carries no data.
 */
package com.talnotec.app.data.models.response.live;

public class DeleteLiveVideoResponse {
}
