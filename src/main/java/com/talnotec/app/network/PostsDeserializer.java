/*
 * Turns a JSON post into a Post with a plain Gson instance, then fills in a numeric id parsed from
 * the string id. A fresh Gson without this deserializer registered avoids calling itself again.
 */
package com.talnotec.app.network;

import com.talnotec.app.data.models.response.homefeed.Post;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PostsDeserializer implements JsonDeserializer<Post> {
    @Override
    public Post deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Post post = new GsonBuilder().create().fromJson(json, Post.class);
        // A non-numeric id makes Integer.valueOf throw NumberFormatException.
        post.setIntegerId(Integer.valueOf(post.id));
        return post;
    }
}
