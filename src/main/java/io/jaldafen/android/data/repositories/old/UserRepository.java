package io.jaldafen.android.data.repositories.old;

import android.content.Context;

import com.google.gson.Gson;

import io.zaldara.cqandroid_lib.models.User;
import io.zaldara.cqandroid_lib.repositories.IUserRepository;
import io.zaldara.cqandroid_lib.utils.SharedPreferencesLib;

/**
 * The authorised user, kept in SharedPreferences so its token outlives the process. The network
 * library reads it for the auth_token of each request.
 */
public class UserRepository implements IUserRepository {
    private static final String USER_KEY = "carrot_user";

    private final Context context;
    private volatile User user;

    public UserRepository(Context context) {
        this.context = context;
    }

    @Override
    public User getUser() {
        if (user == null) {
            String json = SharedPreferencesLib.getString(context, USER_KEY);
            if (!json.isEmpty()) {
                user = new Gson().fromJson(json, User.class);
            }
        }
        return user;
    }

    public void saveUser(User user) {
        this.user = user;
        SharedPreferencesLib.saveString(context, USER_KEY, new Gson().toJson(user));
    }
}
