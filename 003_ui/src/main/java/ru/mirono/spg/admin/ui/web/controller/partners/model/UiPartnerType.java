package ru.mirono.spg.admin.ui.web.controller.partners.model;

/**
 * Enumeration of partner types
 */
public enum UiPartnerType {
    MRCH,
    ACQR,
    SRPR
}
