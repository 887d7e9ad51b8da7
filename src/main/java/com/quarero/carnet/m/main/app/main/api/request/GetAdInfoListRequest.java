/*
 * Adds no fields to Request, so this body carries only token.
 */
package com.quarero.carnet.m.main.app.main.api.request;

public class GetAdInfoListRequest extends Request{
}
