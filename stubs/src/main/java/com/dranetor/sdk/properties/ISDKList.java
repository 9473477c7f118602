// Stand-in (stubs/) for the SDK's read-only list.
package com.dranetor.sdk.properties;

import java.util.List;

public interface ISDKList extends List {
}
