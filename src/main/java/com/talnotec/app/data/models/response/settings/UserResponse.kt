/*
 * Response type declared with no properties.
 */
package com.talnotec.app.data.models.response.settings

class UserResponse
