// Stand-in for the native core "leap": the prop catalog and each role's package items, read from
// stubs/leap-items.json.
package com.tencent.leapcore;

import com.tencent.gcloud.leap.common.LeapErrorCode;
import com.tencent.gcloud.leap.props.GetPackageItemsResponse;
import com.tencent.gcloud.leap.props.GetPropItemsResponse;
import com.tencent.gcloud.leap.props.PackageItem;
import com.tencent.gcloud.leap.props.PackageService;
import com.tencent.gcloud.leap.props.PropItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(PackageService.class)
public class ShadowPackageService
{
    static final String ITEMS_FILE = "stubs/leap-items.json";

    @RealObject
    private PackageService real;

    private static JSONObject Items() throws Exception
    {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(ITEMS_FILE)), "UTF-8"));
    }

    @Implementation
    protected long nativeGetPropItems(int index, int index_length)
    {
        GetPropItemsResponse response = new GetPropItemsResponse();
        response.AsyncId = LeapCore.NextAsyncId();
        response.Index = index;
        try
        {
            JSONArray props = Items().getJSONArray("props");
            response.TotalCount = props.length();
            for (int i = Math.max(index, 0); i < props.length() && i < index + index_length; i++)
            {
                JSONObject json = props.getJSONObject(i);
                PropItem item = new PropItem();
                item.ProductID = json.getString("ProductID");
                item.ProductDesc = json.optString("ProductDesc");
                item.IsFree = json.optBoolean("IsFree");
                item.Flag = json.optInt("Flag");
                item.Price = json.optInt("Price");
                item.LimitCount = json.optInt("LimitCount");
                item.MaxCount = json.optInt("MaxCount");
                item.Timestamp = json.optLong("Timestamp");
                item.Reserved = json.optLong("Reserved");
                item.Extension = json.optString("Extension");
                response.Items.add(item);
            }
        }
        catch (Exception e)
        {
            response.Result.ErrorCode = LeapErrorCode.InnerError;
        }
        LeapCore.Reply(real, "OnGetPropItemsProc", response);
        return response.AsyncId;
    }

    @Implementation
    protected long nativeGetPackageItems(int role_id, int index, int index_length)
    {
        GetPackageItemsResponse response = new GetPackageItemsResponse();
        response.AsyncId = LeapCore.NextAsyncId();
        response.RoleId = role_id;
        response.Index = index;
        try
        {
            JSONArray items = Items().getJSONObject("packages").optJSONArray(String.valueOf(role_id));
            response.TotalCount = items == null ? 0 : items.length();
            for (int i = Math.max(index, 0); i < response.TotalCount && i < index + index_length; i++)
            {
                JSONObject json = items.getJSONObject(i);
                PackageItem item = new PackageItem();
                item.ProductID = json.getString("ProductID");
                item.Count = json.optInt("Count");
                item.Status = json.optInt("Status");
                response.Items.add(item);
            }
        }
        catch (Exception e)
        {
            response.Result.ErrorCode = LeapErrorCode.InnerError;
        }
        LeapCore.Reply(real, "OnGetPackageItemsProc", response);
        return response.AsyncId;
    }
}
