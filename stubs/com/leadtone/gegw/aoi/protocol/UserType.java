// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): kind of user in a REG.
package com.leadtone.gegw.aoi.protocol;

public enum UserType {
	Mobile, NoneNumber
}
