/*
 * Mutable holder for one kitchen ticket job: its identifiers and state, plus the bill, lines and
 * messages that readDelta fills for printing.
 */
package com.dratebex;

import com.dratebex.model.Models;

import java.util.ArrayList;
import java.util.List;

public final class KitchenDispatchBatch {
    public long jobId;
    public int billId;
    public String targetKey = "";
    public String state = "";
    public String warning = "";
    public Models.BillSummary bill;
    public final List<Models.BillLine> lines = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();
}
