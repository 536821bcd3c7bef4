package com.google.android.gms.maps;

public final class R {
    private R() {}

    public static final class attr {
        public static final int ambientEnabled = 2130968617;
        public static final int cameraBearing = 2130968668;
        public static final int cameraMaxZoomPreference = 2130968669;
        public static final int cameraMinZoomPreference = 2130968670;
        public static final int cameraTargetLat = 2130968671;
        public static final int cameraTargetLng = 2130968672;
        public static final int cameraTilt = 2130968673;
        public static final int cameraZoom = 2130968674;
        public static final int latLngBoundsNorthEastLatitude = 2130968861;
        public static final int latLngBoundsNorthEastLongitude = 2130968862;
        public static final int latLngBoundsSouthWestLatitude = 2130968863;
        public static final int latLngBoundsSouthWestLongitude = 2130968864;
        public static final int liteMode = 2130968941;
        public static final int mapType = 2130968944;
        public static final int uiCompass = 2130969117;
        public static final int uiMapToolbar = 2130969118;
        public static final int uiRotateGestures = 2130969119;
        public static final int uiScrollGestures = 2130969120;
        public static final int uiScrollGesturesDuringRotateOrZoom = 2130969121;
        public static final int uiTiltGestures = 2130969122;
        public static final int uiZoomControls = 2130969123;
        public static final int uiZoomGestures = 2130969124;
        public static final int useViewLifecycle = 2130969126;
        public static final int zOrderOnTop = 2130969139;

        private attr() {}
    }

    public static final class id {
        public static final int hybrid = 2131296495;
        public static final int none = 2131296547;
        public static final int normal = 2131296548;
        public static final int satellite = 2131296598;
        public static final int terrain = 2131296658;

        private id() {}
    }

    public static final class styleable {
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraMaxZoomPreference = 2;
        public static final int MapAttrs_cameraMinZoomPreference = 3;
        public static final int MapAttrs_cameraTargetLat = 4;
        public static final int MapAttrs_cameraTargetLng = 5;
        public static final int MapAttrs_cameraTilt = 6;
        public static final int MapAttrs_cameraZoom = 7;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
        public static final int MapAttrs_liteMode = 12;
        public static final int MapAttrs_mapType = 13;
        public static final int MapAttrs_uiCompass = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 16;
        public static final int MapAttrs_uiScrollGestures = 17;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;
        public static final int MapAttrs_uiTiltGestures = 19;
        public static final int MapAttrs_uiZoomControls = 20;
        public static final int MapAttrs_uiZoomGestures = 21;
        public static final int MapAttrs_useViewLifecycle = 22;
        public static final int MapAttrs_zOrderOnTop = 23;
        public static final int[] MapAttrs = { 2130968617, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968861, 2130968862, 2130968863, 2130968864, 2130968941, 2130968944, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969126, 2130969139 };

        private styleable() {}
    }
}
