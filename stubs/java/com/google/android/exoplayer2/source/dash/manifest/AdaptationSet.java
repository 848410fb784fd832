package com.google.android.exoplayer2.source.dash.manifest;

import java.util.Collections;
import java.util.List;

/** Stand-in for the player SDK's fork of ExoPlayer 2.8's AdaptationSet (not served): a DASH AdaptationSet. */
public class AdaptationSet {
    public static final int ID_UNSET = -1;

    public final int type;
    public final List<Representation> representations;
    public final List<Descriptor> accessibilityDescriptors;
    public final List<Descriptor> essentialProperties;
    public final List<Descriptor> supplementalProperties;
    public final List<Descriptor> roleDescriptors;
    public final List<Descriptor> viewpointDescriptors;
    public final List<Descriptor> ratingDescriptors;
    public final List<Descriptor> inbandEventStreams;

    public AdaptationSet(int id, int type, List<Representation> representations,
                         List<Descriptor> accessibilityDescriptors, List<Descriptor> essentialProperties,
                         List<Descriptor> supplementalProperties, List<Descriptor> roleDescriptors,
                         List<Descriptor> viewpointDescriptors, List<Descriptor> ratingDescriptors,
                         List<Descriptor> inbandEventStreams) {
        // The id argument is dropped and no id field exists, unlike ExoPlayer's AdaptationSet,
        // which keeps it in a public id field.
        this.type = type;
        this.representations = Collections.unmodifiableList(representations);
        this.accessibilityDescriptors = Collections.unmodifiableList(accessibilityDescriptors);
        this.essentialProperties = Collections.unmodifiableList(essentialProperties);
        this.supplementalProperties = Collections.unmodifiableList(supplementalProperties);
        this.roleDescriptors = Collections.unmodifiableList(roleDescriptors);
        this.viewpointDescriptors = Collections.unmodifiableList(viewpointDescriptors);
        this.ratingDescriptors = Collections.unmodifiableList(ratingDescriptors);
        this.inbandEventStreams = Collections.unmodifiableList(inbandEventStreams);
    }
}
