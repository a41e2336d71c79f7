package com.qualarel.androidruntimepermissions;

public final class R
{
	private R()
	{ }
}
