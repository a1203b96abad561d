package com.dorletro.onlinedvr.service.utils;

import io.reactivex.functions.Function;

import java.util.ArrayList;

public final class ListUpdateFunction implements Function {
    public static final ListUpdateFunction INSTANCE = new ListUpdateFunction();

    private ListUpdateFunction() {}

    @Override
    public final Object apply(Object list) {
        return (ArrayList) list;
    }
}
