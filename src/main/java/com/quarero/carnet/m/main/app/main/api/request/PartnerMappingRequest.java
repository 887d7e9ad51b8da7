/*
 * Empty request body; its instances carry no fields at all.
 */
package com.quarero.carnet.m.main.app.main.api.request;

public class PartnerMappingRequest {
}
