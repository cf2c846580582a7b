/*
 * Empty marker that saveYueQi posts on the default EventBus after each store.
 */
package com.cymevo.duyiguqin;

public class YueQiEvent {
    public YueQiEvent() {
        super();
    }
}
