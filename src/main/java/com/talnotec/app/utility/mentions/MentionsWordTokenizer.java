/*
 * Subclasses the Spyglass WordTokenizer without adding behaviour; the constructor only hands the
 * given configuration to the parent class.
 */
package com.talnotec.app.utility.mentions;

import androidx.annotation.NonNull;

import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;

public class MentionsWordTokenizer extends WordTokenizer {

    public MentionsWordTokenizer(@NonNull WordTokenizerConfig tokenizerConfig) {
        super(tokenizerConfig);
    }
}
