package com.rentedor.syscommon;

public final class R {

    private R() {
    }

}
