/*
 * Console event with code 1 for a file upload; describe returns null, giving no log text.
 */
package com.miledor.minerva.appserver.protocol.storage.upload;

import com.miledor.minerva.appserver.protocol.ConsoleEvent;

public class ConsoleEvtFileUploaded extends ConsoleEvent 
{
	
	/**
	 *	파일 업로드 이벤트 발생시 생성되는 이벤트이다.
	 */
	public ConsoleEvtFileUploaded(){
		super(1);
	}
	
	@Override
	public String describe() 
	{
		return null;
	}
}
