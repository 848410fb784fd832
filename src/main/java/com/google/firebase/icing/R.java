package com.google.firebase.icing;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int contact = 2131296462;
        public static final int date = 2131296524;
        public static final int demote_common_words = 2131296536;
        public static final int demote_rfc822_hostnames = 2131296537;
        public static final int email = 2131296558;
        public static final int html = 2131296620;
        public static final int icon_uri = 2131296625;
        public static final int index_entity_types = 2131296640;
        public static final int instant_message = 2131296646;
        public static final int intent_action = 2131296647;
        public static final int intent_activity = 2131296648;
        public static final int intent_data = 2131296649;
        public static final int intent_data_id = 2131296650;
        public static final int intent_extra_data = 2131296651;
        public static final int large_icon_uri = 2131296670;
        public static final int match_global_nicknames = 2131296704;
        public static final int omnibox_title_section = 2131296767;
        public static final int omnibox_url_section = 2131296768;
        public static final int plain = 2131296786;
        public static final int rfc822 = 2131296849;
        public static final int text1 = 2131296938;
        public static final int text2 = 2131296939;
        public static final int thing_proto = 2131297020;
        public static final int url = 2131297058;
    }

    public static final class styleable {
        public static final int[] AppDataSearch = new int[] {
        };
        public static final int[] Corpus = new int[] {
            R.attr.contentProviderUri, R.attr.corpusId, R.attr.corpusVersion,
            R.attr.documentMaxAgeSecs, R.attr.perAccountTemplate, R.attr.schemaOrgType,
            R.attr.semanticallySearchable, R.attr.trimmable
        };
        public static final int Corpus_contentProviderUri = 0;
        public static final int Corpus_corpusId = 1;
        public static final int Corpus_corpusVersion = 2;
        public static final int Corpus_documentMaxAgeSecs = 3;
        public static final int Corpus_perAccountTemplate = 4;
        public static final int Corpus_schemaOrgType = 5;
        public static final int Corpus_semanticallySearchable = 6;
        public static final int Corpus_trimmable = 7;
        public static final int[] FeatureParam = new int[] {
            R.attr.paramName, R.attr.paramValue
        };
        public static final int FeatureParam_paramName = 0;
        public static final int FeatureParam_paramValue = 1;
        public static final int[] GlobalSearch = new int[] {
            R.attr.defaultIntentAction, R.attr.defaultIntentActivity, R.attr.defaultIntentData,
            R.attr.searchEnabled, R.attr.searchLabel, R.attr.settingsDescription
        };
        public static final int GlobalSearch_defaultIntentAction = 0;
        public static final int GlobalSearch_defaultIntentActivity = 1;
        public static final int GlobalSearch_defaultIntentData = 2;
        public static final int GlobalSearch_searchEnabled = 3;
        public static final int GlobalSearch_searchLabel = 4;
        public static final int GlobalSearch_settingsDescription = 5;
        public static final int[] GlobalSearchCorpus = new int[] {
            R.attr.allowShortcuts
        };
        public static final int GlobalSearchCorpus_allowShortcuts = 0;
        public static final int[] GlobalSearchSection = new int[] {
            R.attr.sectionContent, R.attr.sectionType
        };
        public static final int GlobalSearchSection_sectionContent = 0;
        public static final int GlobalSearchSection_sectionType = 1;
        public static final int[] IMECorpus = new int[] {
            R.attr.inputEnabled, R.attr.sourceClass, R.attr.toAddressesSection,
            R.attr.userInputSection, R.attr.userInputTag, R.attr.userInputValue
        };
        public static final int IMECorpus_inputEnabled = 0;
        public static final int IMECorpus_sourceClass = 1;
        public static final int IMECorpus_toAddressesSection = 2;
        public static final int IMECorpus_userInputSection = 3;
        public static final int IMECorpus_userInputTag = 4;
        public static final int IMECorpus_userInputValue = 5;
        public static final int[] Section = new int[] {
            R.attr.indexPrefixes, R.attr.noIndex, R.attr.schemaOrgProperty,
            R.attr.sectionFormat, R.attr.sectionId, R.attr.sectionWeight,
            R.attr.subsectionSeparator
        };
        public static final int Section_indexPrefixes = 0;
        public static final int Section_noIndex = 1;
        public static final int Section_schemaOrgProperty = 2;
        public static final int Section_sectionFormat = 3;
        public static final int Section_sectionId = 4;
        public static final int Section_sectionWeight = 5;
        public static final int Section_subsectionSeparator = 6;
        public static final int[] SectionFeature = new int[] {
            R.attr.featureType
        };
        public static final int SectionFeature_featureType = 0;

        private styleable() {}
    }

    public static final class attr {
        public static final int allowShortcuts = 2130968620;
        public static final int contentProviderUri = 2130968804;
        public static final int corpusId = 2130968809;
        public static final int corpusVersion = 2130968810;
        public static final int defaultIntentAction = 2130968833;
        public static final int defaultIntentActivity = 2130968834;
        public static final int defaultIntentData = 2130968835;
        public static final int documentMaxAgeSecs = 2130968845;
        public static final int featureType = 2130968877;
        public static final int indexPrefixes = 2130968913;
        public static final int inputEnabled = 2130968916;
        public static final int noIndex = 2130969065;
        public static final int paramName = 2130969083;
        public static final int paramValue = 2130969084;
        public static final int perAccountTemplate = 2130969090;
        public static final int schemaOrgProperty = 2130969120;
        public static final int schemaOrgType = 2130969121;
        public static final int searchEnabled = 2130969130;
        public static final int searchLabel = 2130969133;
        public static final int sectionContent = 2130969135;
        public static final int sectionFormat = 2130969136;
        public static final int sectionId = 2130969137;
        public static final int sectionType = 2130969138;
        public static final int sectionWeight = 2130969139;
        public static final int semanticallySearchable = 2130969151;
        public static final int settingsDescription = 2130969152;
        public static final int sourceClass = 2130969165;
        public static final int subsectionSeparator = 2130969180;
        public static final int toAddressesSection = 2130969252;
        public static final int trimmable = 2130969264;
        public static final int userInputSection = 2130969290;
        public static final int userInputTag = 2130969291;
        public static final int userInputValue = 2130969292;

        private attr() {}
    }
}
