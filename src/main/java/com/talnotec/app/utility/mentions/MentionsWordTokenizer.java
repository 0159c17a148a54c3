package com.talnotec.app.utility.mentions;

import androidx.annotation.NonNull;

import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;

/**
 * Finds the "@name" being typed in the comment box. The config gives the characters that end a
 * word; "@" starts a mention.
 */
public class MentionsWordTokenizer extends WordTokenizer {

    public MentionsWordTokenizer(@NonNull WordTokenizerConfig tokenizerConfig) {
        super(tokenizerConfig);
    }
}
