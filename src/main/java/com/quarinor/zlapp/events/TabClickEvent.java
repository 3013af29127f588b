package com.quarinor.zlapp.events;

public class TabClickEvent {
}
