package com.quarinor.zlapp.events;

public class MarkerEvent05 {
}
