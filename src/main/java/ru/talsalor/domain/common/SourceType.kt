/*
 * Names the data sources DB and NET, alone or combined as DB_AND_NET and NET_AND_DB.
 */
package ru.talsalor.domain.common

enum class SourceType {
    DB,
    NET,
    DB_AND_NET,
    NET_AND_DB
}
