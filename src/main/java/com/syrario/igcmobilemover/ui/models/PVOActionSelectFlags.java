/*
 * Holds seven independent completion flags for inventory, printing and delivery steps, each with a
 * plain getter and setter. All flags start false, because Java defaults boolean fields to false.
 * The class imposes no order or dependency between the flags: setting one neither changes nor
 * checks any other.
 */
package com.syrario.igcmobilemover.ui.models;

public class PVOActionSelectFlags {
    private boolean inventoryComplete;
    private boolean printInventoryComplete;
    private boolean printESignComplete;
    private boolean deliverShipmentComplete;
    private boolean printLoadHighComplete;
    private boolean printDelComplete;
    private boolean printDelHigValueComplete;

    public boolean isPrintESignComplete() {
        return printESignComplete;
    }

    public void setPrintESignComplete(boolean printESignComplete) {
        this.printESignComplete = printESignComplete;
    }

    public boolean isInventoryComplete() {
        return inventoryComplete;
    }

    public void setInventoryComplete(boolean inventoryComplete) {
        this.inventoryComplete = inventoryComplete;
    }

    public boolean isPrintInventoryComplete() {
        return printInventoryComplete;
    }

    public void setPrintInventoryComplete(boolean printInventoryComplete) {
        this.printInventoryComplete = printInventoryComplete;
    }

    public boolean isPrintLoadHighComplete() {
        return printLoadHighComplete;
    }

    public void setPrintLoadHighComplete(boolean printLoadHighComplete) {
        this.printLoadHighComplete = printLoadHighComplete;
    }

    public boolean isDeliverShipmentComplete() {
        return deliverShipmentComplete;
    }

    public void setDeliverShipmentComplete(boolean deliverShipmentComplete) {
        this.deliverShipmentComplete = deliverShipmentComplete;
    }

    public boolean isPrintDelComplete() {
        return printDelComplete;
    }

    public void setPrintDelComplete(boolean printDelComplete) {
        this.printDelComplete = printDelComplete;
    }

    public boolean isPrintDelHigValueComplete() {
        return printDelHigValueComplete;
    }

    public void setPrintDelHigValueComplete(boolean printDelHigValueComplete) {
        this.printDelHigValueComplete = printDelHigValueComplete;
    }

}
