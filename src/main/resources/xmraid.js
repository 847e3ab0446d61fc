(function () {
    // MraidWebView adds its ExpandHost under this name.
    var bridge = window.ZedoMraidBridge;
    var resizeProperties = {};

    window.mraid = {
        getState: function () {
            return bridge.getState();
        },
        getPlacementType: function () {
            return bridge.getPlacementType();
        },
        isViewable: function () {
            return true;
        },
        addEventListener: function (event, listener) {
        },
        removeEventListener: function (event, listener) {
        },
        expand: function () {
            bridge.expand();
        },
        setResizeProperties: function (properties) {
            resizeProperties = properties;
        },
        getResizeProperties: function () {
            return resizeProperties;
        },
        resize: function () {
            bridge.resize(resizeProperties.width, resizeProperties.height);
        },
        close: function () {
            bridge.close();
        },
        // event: {description, location, summary, start, end}, start and end as date strings
        createCalendarEvent: function (event) {
            bridge.createCalendarEvent(event.description, event.location, event.summary,
                new Date(event.start).getTime(), new Date(event.end).getTime());
        }
    };
})();
