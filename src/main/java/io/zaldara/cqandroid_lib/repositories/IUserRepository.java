/*
 * Supplies a User; how and where it is obtained is left to implementations.
 */
package io.zaldara.cqandroid_lib.repositories;

import io.zaldara.cqandroid_lib.models.User;

public interface IUserRepository {
    User getUser();
}
