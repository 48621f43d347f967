/*
 * Wraps one PublicNumberModel under the field name actd_open_account.
 */
package com.belvarel.xnote.model;

public class PublicNumberDetail {
	protected PublicNumberModel actd_open_account;
}
