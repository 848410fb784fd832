// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.extractor.ExtractorSampleSource:
// the default extractor list and the extractor selection the download SDK uses.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

import com.briridor.exoplayer.com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor;

import java.io.EOFException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class ExtractorSampleSource {

    public static final List<Class<? extends Extractor>> DEFAULT_EXTRACTOR_CLASSES =
            Collections.<Class<? extends Extractor>>singletonList(FragmentedMp4Extractor.class);

    private ExtractorSampleSource() {}

    /** Thrown when no extractor reads the input's format. */
    public static final class UnrecognizedInputFormatException extends IOException {
        public UnrecognizedInputFormatException(String message) {
            super(message);
        }
    }

    /** Picks the first of its extractors that reads the input, and starts it on the output. */
    public static final class ExtractorHolder {

        private final Extractor[] extractors;
        private final ExtractorOutput output;

        public ExtractorHolder(Extractor[] extractors, ExtractorOutput output) {
            this.extractors = extractors;
            this.output = output;
        }

        public Extractor selectExtractor(ExtractorInput input) throws IOException, InterruptedException {
            for (Extractor extractor : extractors) {
                boolean found;
                try {
                    found = extractor.sniff(input);
                } catch (EOFException e) {
                    found = false;
                } finally {
                    input.resetPeekPosition();
                }
                if (found) {
                    extractor.init(output);
                    return extractor;
                }
            }
            throw new UnrecognizedInputFormatException("None of the extractors could read the stream.");
        }
    }
}
