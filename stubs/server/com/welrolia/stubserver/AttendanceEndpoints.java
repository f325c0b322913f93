package com.welrolia.stubserver;

class AttendanceEndpoints {

    static void register(StubServer server) {
    }
}
