/*
 * Hands out connections from a primary data source and turns to the backup only when the primary
 * throws SQLException.
 */
package com.quasator.cclib.druid;

import com.alibaba.druid.pool.DruidDataSource;
import com.quasator.cclib.db.sober.ConnectionProvider;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class DruidProvider implements ConnectionProvider{
	private DataSource normalSource;
	private DataSource backupSource;
	
	@Override
	public Connection getConnection() throws SQLException {
		// A backup on its own is not enough, because every call fails without a normal source.
		if(normalSource==null){
			throw new SQLException("No normal source exists, can not get connection.");
		}
		
		try{
			return normalSource.getConnection();
		}catch(SQLException e){
			if(backupSource==null){
				throw new SQLException("Get connection from normal source fail, but no backup source exists.", e);
			}
			
			// An error from the backup propagates as it is, without the primary's exception
			// attached.
			return backupSource.getConnection();
		}
	}

	public void setNormalSource(DruidDataSource normalSource) {
		this.normalSource = normalSource;
	}

	public void setBackupSource(DruidDataSource backupSource) {
		this.backupSource = backupSource;
	}

	
}
