package com.oracle.content.mobile.android.item.async;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * Broadcast after updating items so the UI elements which use these items can refresh. Some
 * components need to know which action was performed on the items, such as checked in, so they can
 * take additional action such as keeping the local copy of the file. The constructors taking an
 * action allow providing a value to know this information even if the server didn't change any
 * property of the items during the operation.
 */
public final class ItemsUpdatedEvent {

    /**
     * GENERAL_UPDATE is used whenever a constructor is called without an action.
     */
    public enum UpdateActionEnum {
        CHECKED_OUT, CANCEL_CHECKOUT, WORKFLOW_APPROVED, WORKFLOW_REJECTED, RESERVE, UNRESERVE, GENERAL_UPDATE
    };

    public final List<? extends Item> items;
    public final UpdateActionEnum action;

    public ItemsUpdatedEvent(Item item) {
        this(item, UpdateActionEnum.GENERAL_UPDATE);
    }

    public ItemsUpdatedEvent(List<? extends Item> items) {
        this(items, UpdateActionEnum.GENERAL_UPDATE);
    }

    /**
     * The item is wrapped in an immutable one-element list, so listeners always read a list but
     * cannot add or remove entries.
     */
    public ItemsUpdatedEvent(Item item, UpdateActionEnum action) {
        this.items = Collections.singletonList(item);
        this.action = action;
    }

    /**
     * The list is stored by reference. Later changes by the sender are visible to listeners.
     */
    public ItemsUpdatedEvent(List<? extends Item> items, UpdateActionEnum action) {
        this.items = items;
        this.action = action;
    }

}
