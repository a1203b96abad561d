package com.dorletro.onlinedvr.service.utils;

import e.a.l.Function;

import java.util.ArrayList;

public final class ListUpdateFunction implements Function {
    public static final ListUpdateFunction INSTANCE = new ListUpdateFunction();

    private ListUpdateFunction() {}

    @Override
    public final Object apply(Object p1) {
        ArrayList list = (ArrayList) p1;
        ActionService.access$4900(list);
        return list;
    }
}
